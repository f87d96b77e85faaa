#!/usr/bin/env bash
# Builds and starts the stand-in servers of stubs/server on 127.0.0.1 (see src/Main.java).
# Usage: run.sh <rundir>. Classes go to <rundir>/classes; a self-signed HTTPS key is made once into
# <rundir>/server.jks with a random password kept beside it in <rundir>/server.pw, and its certificate
# alone into <rundir>/trust.jks (same password), the trust store of the phone (the tests' JVM). SERVER_JAVA_OPTS adds
# JVM options, e.g. -Dsoftupdate.version=1.1 to offer an update.
set -eu
run=$1
src=$(cd "$(dirname "$0")/src" && pwd)
mkdir -p "$run/classes"
javac -nowarn -encoding UTF-8 -d "$run/classes" "$src"/*.java
if [ ! -f "$run/server.jks" ] || [ ! -f "$run/server.pw" ]; then
  rm -f "$run/server.jks"
  pw=$(head -c 24 /dev/urandom | base64 | tr -dc 'A-Za-z0-9')
  (umask 077; printf '%s\n' "$pw" > "$run/server.pw")
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=127.0.0.1" \
    -ext "SAN=ip:127.0.0.1,dns:localhost" -storetype PKCS12 -keystore "$run/server.jks" \
    -storepass "$pw" -keypass "$pw" >/dev/null 2>&1
fi
if [ ! -f "$run/trust.jks" ]; then
  pw=$(cat "$run/server.pw")
  keytool -exportcert -alias server -keystore "$run/server.jks" -storepass "$pw" -file "$run/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$run/server.crt" -storetype JKS -keystore "$run/trust.jks" \
    -storepass "$pw" >/dev/null 2>&1
fi
exec java ${SERVER_JAVA_OPTS:-} -Djava.awt.headless=true -cp "$run/classes" Main "$run"
