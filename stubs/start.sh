#!/bin/sh
# The start: builds what it needs, then runs the app on the phone stand-in (stubs/java/.../Phone.java),
# which reads taps from standard input and prints each screen.
cd "$(dirname "$0")/.." || exit 1
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt </dev/null >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.dallevan.stubs.Phone
