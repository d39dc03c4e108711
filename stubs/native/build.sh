#!/bin/bash
# Builds the liba.so stand-in (liba.c) for this machine into <build dir>/native. Usage: build.sh <build dir> <java home>
set -e
cd "$(dirname "$0")"
mkdir -p "$1/native"
J=$2; [ -f "$J/include/jni.h" ] || J=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o "$1/native/liba.so" liba.c
for lib in xfilter:xfilter oldify:oldify dmdclone:dmdclone opencv_info:opencv opencv_java:opencv; do
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o "$1/native/lib${lib%%:*}.so" "${lib#*:}.c"
done
