#!/bin/sh
# Stands in for the product's Tomcat start script (Linux): starts the web server stand-in and the
# monitor service stand-in (java standin.HostStandIn web / monitor) in the background, detached,
# logging to <install root>/log/web.log and log/monitor.log. "start.sh web" or "start.sh monitor"
# starts only that one (the sc stand-in does so). One already running keeps its ports; the new one ends.
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
mkdir -p "$ROOT/log"
cd "$ROOT" || exit 1
for mode in ${1:-web monitor}; do
	setsid nohup java -cp "$ROOT/../classes:$ROOT/lib/*" standin.HostStandIn "$mode" "$ROOT" \
		>>"$ROOT/log/$mode.log" 2>&1 </dev/null &
done
