#!/bin/sh
# Stand-in for the product's upgrade script: applies the newest package in the download folder
# (setting saveDir, relative to this install root unless absolute) to this install root: unpacks
# it here and records the version it carries (upgrade/VERSION) as setting version. Each run is
# recorded in log/upgrade.log with the package name.
cd "$(dirname "$0")" || exit 1
mkdir -p log
exec >>log/upgrade.log 2>&1
now() { date '+%Y-%m-%d %H:%M:%S'; }
dir=$(sed -n 's/^saveDir=//p' config/ups.properties | tr -d '\r')
dir=${dir:-.}
pkg=$(ls -tp "$dir" 2>/dev/null | grep -v -e '/$' -e '\.part$' | head -n 1)
if [ -z "$pkg" ]; then
	echo "$(now) runUpgrade: no package in $dir"
	exit 0
fi
rm -f upgrade/VERSION
if ! tar -xzf "$dir/$pkg"; then
	echo "$(now) runUpgrade: $pkg could not be unpacked"
	exit 1
fi
ver=$(cat upgrade/VERSION 2>/dev/null)
if [ -n "$ver" ]; then
	sed "s/^version=.*/version=$ver/" config/ups.properties >config/ups.properties.new &&
		mv config/ups.properties.new config/ups.properties
fi
echo "$(now) runUpgrade: applied $pkg (version $ver)"
