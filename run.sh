#!/usr/bin/env bash
# Builds the game and opens it in MicroEmulator's window (240x320, JAD properties, record stores
# kept under target/home).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
exec java -Duser.home="$PWD/target/home" -cp "$(cat target/cp.txt):target/game.jar" \
    org.microemu.app.Main --resizableDevice 240 320 --rms file --propertiesjad target/game.jad Engine.Midlet
