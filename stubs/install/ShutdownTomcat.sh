#!/bin/sh
# Stands in for the product's forced web server stop, which the upgrade runs while the normal stop
# is slow: ends the stand-in processes (standin.HostStandIn) holding UDP 41223 (web) and 41222 (monitor).
for pid in $(lsof -t -i UDP:41223 -i UDP:41222 2>/dev/null); do
	ps -o args= -p "$pid" | grep -q standin.HostStandIn && kill "$pid"
done
exit 0
