#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): Maven puts no AAR on a class path, so this unzips
# each AAR that copy-dependencies put in <build dir>/aar, puts its classes.jar into the classes,
# links the app's resources with the AARs' by Debian's aapt into R (one for the app and one for
# each AAR package) and resources.ap_, writes BuildConfig, and tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
out=$1
gen="$out/generated-sources/r"
mkdir -p "$out/classes" "$gen" "$out/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$out"/aar/*.aar; do
  dir="${aar%.aar}"
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$out/classes"
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ ! -d "$base/src/main/assets" ] || assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$gen" -F "$out/resources.ap_"
mkdir -p "$gen/com/zenlevex/cloud/sign"
cat > "$gen/com/zenlevex/cloud/sign/BuildConfig.java" <<JAVA
package com.zenlevex.cloud.sign;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.zenlevex.cloud.sign";
    public static final String BUILD_TYPE = "debug";
}
JAVA
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zenlevex.cloud.sign
PROPS
