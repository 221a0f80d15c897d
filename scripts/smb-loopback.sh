#!/usr/bin/env bash
# Starts Debian's Samba on 127.0.0.1:445 only, for the SMB tests: share "media" (the folder
# stubs/data/smb, read-only) for user mpuser, password mppass. SMB1 is allowed, as jcifs 1.3.17
# speaks nothing newer. Idempotent: installs samba if missing, starts smbd unless it runs. Needs root.
set -euo pipefail
cd "$(dirname "$0")/.."
D=/tmp/mediaplayer-smb
if ! command -v smbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq samba >/dev/null
fi
mkdir -p "$D"
id mpuser >/dev/null 2>&1 || useradd -M -N -s /usr/sbin/nologin mpuser
cat > "$D/smb.conf" <<EOF
[global]
  server role = standalone server
  interfaces = 127.0.0.1/8
  bind interfaces only = yes
  smb ports = 445
  disable netbios = yes
  server min protocol = NT1
  raw NTLMv2 auth = yes
  map to guest = never
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
  private dir = $D
  lock directory = $D
  state directory = $D
  cache directory = $D
  pid directory = $D
  ncalrpc dir = $D/ncalrpc
  passdb backend = tdbsam:$D/passdb.tdb
  log file = $D/log.smbd
[media]
  path = $PWD/stubs/data/smb
  read only = yes
  valid users = mpuser
EOF
printf 'mppass\nmppass\n' | smbpasswd -c "$D/smb.conf" -s -a mpuser >/dev/null
if [ -f "$D/smbd.pid" ] && kill -0 "$(cat "$D/smbd.pid")" 2>/dev/null; then exit 0; fi
smbd -D -s "$D/smb.conf"
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null && exit 0
  sleep 0.1
done
echo "smbd did not start, see $D/log.smbd" >&2
exit 1
