#!/usr/bin/env bash
# Starts the servers the app talks to, on 127.0.0.1 only: Debian's mosquitto as the MQTT broker
# (port 1883) and the stand-in servers of stubs/server. stop-servers.sh ends them.
set -eu
cd "$(dirname "$0")"
run=../target/servers
mkdir -p "$run"
mosq=$(command -v mosquitto || echo /usr/sbin/mosquitto)
printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > "$run/mosquitto.conf"
"$mosq" -c "$run/mosquitto.conf" > "$run/mosquitto.log" 2>&1 &
echo $! > "$run/mosquitto.pid"
if [ -x server/run.sh ]; then
  bash server/run.sh "$run" > "$run/server.log" 2>&1 &
  echo $! > "$run/server.pid"
fi
for i in $(seq 1 100); do
  (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break
  sleep 0.2
done
if [ -x server/run.sh ]; then
  for i in $(seq 1 150); do
    (exec 3<>/dev/tcp/127.0.0.1/6080) 2>/dev/null && break
    sleep 0.2
  done
fi
