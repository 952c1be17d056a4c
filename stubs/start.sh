#!/usr/bin/env bash
# The start: builds the project, then runs GameStart (the device and the game's C#) in a JVM of
# its own, which reads the game's calls from this script's standard input until it ends.
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 -Dsun.stdout.encoding=UTF-8 \
	-cp "target/test-classes:target/classes:$(cat target/classpath)" org.junit.runner.JUnitCore com.unity3d.player.GameStart
