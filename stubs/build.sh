#!/usr/bin/env bash
# Build step of the stand-ins: takes androidx.test:monitor's classes out of its AAR for the test
# class path, and builds each JNI stand-in library in stubs/native/ (lib<name>.so from <name>.c).
# Usage: build.sh <native out dir> <maven local repository> <monitor out dir>
set -euo pipefail
out=$1; repo=$2; mon=$3
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out" "$mon"
if [ ! -f "$mon/classes.jar" ]; then
  (cd "$mon" && jar xf "$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar" classes.jar)
fi
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$here"/native/*.c; do
  [ -e "$c" ] || continue
  name=$(basename "$c" .c)
  libs=$(sed -n 's|^// libs: ||p' "$c")
  lib="$out/lib$name.so"
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$c" $libs
  fi
done
