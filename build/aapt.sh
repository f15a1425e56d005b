#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml, src/main/res and src/main/assets into <build dir>/resources.ap_ with
# Debian's aapt, the ids pinned to src/main/java/com/zallelin/R.java.
# Arguments: the framework-res.apk to link against, the build dir (default target).
set -euo pipefail
cd "$(dirname "$0")/.."
out=${2:-target}
java build/GenRes.java src/main/java/com/zallelin/R.java src/main/res "$out/res"
aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -A src/main/assets --auto-add-overlay \
  -I "$1" -F "$out/resources.ap_"
