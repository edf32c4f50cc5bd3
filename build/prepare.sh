#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. copies src/main/java to target/src-main, leaving out the files listed in the pom's build.excluded;
#  2. makes R (also for com.landaRen.sdk.webview) and the resource package with Debian's aapt;
#  3. writes Robolectric's test_config.properties and unpacks androidx.test:monitor's classes;
#  4. builds the Unreal engine stand-in's JNI library when stubs/unreal is there.
# Arguments: the local Maven repository, the build directory, then the excluded paths (whitespace-separated).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
repo=$1
target=$2
shift 2

rm -rf "$target/src-main"
mkdir -p "$target/src-main"
cp -r "$base/src/main/java/." "$target/src-main/"
for f in $*; do rm -f "$target/src-main/$f"; done

mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.landaRen.sdk.webview \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$package
PROPS

mkdir -p "$target/aar/monitor"
aar=$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar
if [ -f "$aar" ]; then (cd "$target/aar/monitor" && jar xf "$aar" classes.jar); fi

if [ -f "$base/stubs/unreal/unreal_stub.c" ]; then
  mkdir -p "$target/native"
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libUE4.so" "$base/stubs/unreal/unreal_stub.c"
fi
