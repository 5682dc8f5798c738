#!/usr/bin/env bash
# Maintenance, not run by CI: recomputes which first-commit and new Java files compile (a fixpoint:
# a file that does not compile, or imports what is absent, is left out with what depends on it),
# then rewrites 001_com/pom.xml's <excludes> and the README's stand-in and "Kept out" lists.
# Usage: .ci/tools/refresh-build-lists.sh   (from the project root, with JAVA_HOME at Java 25)
set -e
root=$(pwd)
J=${JAVA_HOME:-/usr/lib/jvm/temurin-25-jdk-amd64}
if [ ! -s /tmp/cp.txt ]; then
  mvn -B -q -ntp install -pl stubs -DskipTests >/dev/null
  mvn -B -q -ntp -pl 001_com dependency:build-classpath -Dmdep.outputFile=/tmp/cp.txt -Dmdep.includeScope=test >/dev/null
fi
out=$(mktemp -d)
$J/bin/javac -nowarn -d "$out" -cp "$(cat /tmp/cp.txt)" $(find stubs/src/main/java -name '*.java')
python3 .ci/tools/fixpoint.py "$root" "$out" | tail -1
python3 .ci/tools/gen.py "$root"
python3 .ci/tools/readme.py "$root"
