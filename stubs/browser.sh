#!/bin/sh
# Stand-in for the web browser: javaws hands it the URLs that the applet wants shown.
echo "browser: $*"
if [ -n "${PROMOS_BROWSER_LOG:-}" ]; then echo "browser: $*" >> "$PROMOS_BROWSER_LOG"; fi
