#!/usr/bin/env bash
# Ends what start-servers.sh started.
cd "$(dirname "$0")/../target/servers" 2>/dev/null || exit 0
for p in *.pid; do
  [ -f "$p" ] && kill "$(cat "$p")" 2>/dev/null; rm -f "$p"
done
exit 0
