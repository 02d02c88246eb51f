#!/bin/sh
# Stands in for the product's Tomcat start script (Mac): the same as start.sh.
exec "$(dirname "$0")/start.sh" "$@"
