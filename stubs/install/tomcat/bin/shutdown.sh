#!/bin/sh
# Stands in for the product's Tomcat stop script (Mac): the same as stop.sh.
exec "$(dirname "$0")/stop.sh" "$@"
