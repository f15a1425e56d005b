#!/usr/bin/env bash
# Packages src/main/AndroidManifest.xml and src/main/res into target/resources.ap_ with Debian's
# aapt, the ids pinned to src/main/java/com/zallelin/R.java. Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
java build/GenRes.java src/main/java/com/zallelin/R.java src/main/res target/res
aapt package -f -M src/main/AndroidManifest.xml -S target/res --auto-add-overlay \
  -I "$1" -F target/resources.ap_
