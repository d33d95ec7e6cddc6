#!/bin/bash
# Starts the stand-in server and the applet in javaws; needs X (DISPLAY set, or xvfb-run).
# Debian packages: icedtea-netx (javaws), xvfb for xvfb-run.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8765}
[ -f target/promos-applet.jar ] || mvn -B -q package -DskipTests

java stubs/PromosServer.java "$PORT" &
SERVER=$!
CONF=$(mktemp -d)
trap 'kill $SERVER 2>/dev/null || true; rm -rf "$CONF"' EXIT
for _ in $(seq 100); do
  (: > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
  sleep 0.2
done

# javaws settings: run the unsigned applet without any prompt, show URLs with the stand-in browser.
mkdir -p "$CONF/icedtea-web"
cat > "$CONF/icedtea-web/deployment.properties" <<PROPS
deployment.security.level=ALLOW_UNSIGNED
deployment.manifest.attributes.check=NONE
deployment.browser.path=$PWD/stubs/browser.sh
deployment.console.startup.mode=HIDE
PROPS
XDG_CONFIG_HOME=$CONF XDG_CACHE_HOME=$CONF/cache javaws -Xnofork "http://127.0.0.1:$PORT/lib/promos.jnlp"
