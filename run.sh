#!/usr/bin/env bash
# Builds the game, starts the portal stand-in (stubs/PortalStub.java) on 127.0.0.1:$PORTAL_PORT and
# opens the game in MicroEmulator's window (240x320, JAD properties, record stores kept under
# target/home). The game reaches the portal through the JVM's HTTP proxy setting.
set -euo pipefail
cd "$(dirname "$0")"
PORTAL_PORT="${PORTAL_PORT:-8980}"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
java stubs/PortalStub.java "$PORTAL_PORT" &
trap 'kill $! 2>/dev/null' EXIT
java -Duser.home="$PWD/target/home" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORTAL_PORT" \
    -cp "$(cat target/cp.txt):target/game.jar" \
    org.microemu.app.Main --resizableDevice 240 320 --rms file --propertiesjad target/game.jad Engine.Midlet
