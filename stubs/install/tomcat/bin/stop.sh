#!/bin/bash
# Stands in for the product's Tomcat stop script (Linux): sends SHUTDOWN by TCP to the Server
# shutdown port of tomcat/conf/server.xml (ends the web server stand-in) and stopmonitor to
# UDP 51222 (ends the monitor service stand-in). "stop.sh web" or "stop.sh monitor" stops only that one.
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
for mode in ${1:-web monitor}; do
	if [ "$mode" = web ]; then
		port=$(sed -n 's/.*<Server[^>]*[[:space:]]port="\([0-9]*\)".*/\1/p' "$ROOT/tomcat/conf/server.xml" | head -n 1)
		echo SHUTDOWN 2>/dev/null >"/dev/tcp/127.0.0.1/$port"
	else
		printf stopmonitor 2>/dev/null >/dev/udp/127.0.0.1/51222
	fi
done
exit 0
