#!/bin/bash
# Compiles every source file (Kotlin, then Java), ignoring the pom's exclude list, and reports the errors per file.
# Usage: bash tools/errors.sh [build dir]   (full log in <build dir>/errors.log)
cd "$(dirname "$0")/.."
B=${1:-$PWD/target/all}
mkdir -p "$B"
mvn -q -B -Pall -Dbuild.dir="$B" process-sources dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" > "$B/kotlin.log" 2>&1
[ -s "$B/cp.txt" ] || mvn -q -B -Dbuild.dir="$B" dependency:build-classpath -Dmdep.outputFile="$B/cp.txt" > /dev/null 2>&1
find src/main/java stubs "$B/generated-sources/r" -name '*.java' > "$B/sources.txt"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -proc:none -d "$B/javac" \
  -cp "$B/classes:$(cat "$B/cp.txt")" @"$B/sources.txt" > "$B/javac.log" 2>&1
{ grep -oE '^\[ERROR\] /[^:]*\.kt' "$B/kotlin.log" | sed 's|^\[ERROR\] ||'
  grep -oE '^[^ :]+\.java:[0-9]+: error' "$B/javac.log" | sed 's/:[0-9]*: error$//'; } |
  sed "s|^$PWD/||" | sort | uniq -c | sort -k2 > "$B/errors.txt"
cat "$B/kotlin.log" "$B/javac.log" > "$B/errors.log"
cat "$B/errors.txt"
echo "$(wc -l < "$B/errors.txt") files with errors, $(awk '{s+=$1} END {print s+0}' "$B/errors.txt") errors; log: $B/errors.log"
