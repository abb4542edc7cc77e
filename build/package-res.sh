#!/usr/bin/env bash
# Packages src/main/res and src/main/AndroidManifest.xml with Debian's aapt into
# target/resources.ap_, keeping the ids of the committed R.java, and tells Robolectric where it is.
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-$PWD/target}
python3 build/public_xml.py src/main/java/draderel/AndroidClient/R.java src/main/res $out/res
aapt package -f -M src/main/AndroidManifest.xml -S $out/res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/resources.ap_
mkdir -p $out/test-classes/com/android/tools
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=draderel.AndroidClient
PROPS
