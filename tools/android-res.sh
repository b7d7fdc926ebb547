#!/usr/bin/env bash
# Generates R.java + a binary resource APK with Debian's aapt, and the
# Robolectric build-system config (com/android/tools/test_config.properties).
# Usage: android-res.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_
AARS=$OUT/aar/main          # AARs of compile scope, copied there by maven-dependency-plugin

command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# Explode each AAR next to itself, then put its classes.jar and libs/*.jar on the
# class path by unpacking them into target/classes (test-scope AARs: target/test-classes).
explode() {  # <dir with .aar files> <class output dir>
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  find "$1" -name '*.aar' | sort | while IFS= read -r aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
explode "$AARS" "$OUT/classes"
explode "$OUT/aar/test" "$OUT/test-classes"

# Library resources (lowest priority, after the app's own res) and the
# packages of all AARs, so that e.g. android.support.compat.R exists too.
lib_res=()
extra=()
while IFS= read -r m; do
  d=$(dirname "$m")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$pkg" ] && extra+=("$pkg")
  [ -d "$d/res" ] && lib_res+=(-S "$d/res")
done < <(find "$AARS" -name AndroidManifest.xml | sort)
extra_pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$BASE/src/main/res" "${lib_res[@]}" \
  ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$APK"

# Tell Robolectric (binary resources mode) where the manifest and APK are.
CFG=$OUT/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=com.selribex.srt
PROPS

# Self-signed TLS certificate for the in-test HTTPS proxy (SAN: the https hosts the app names).
TLS=$OUT/tls
if [ ! -f "$TLS/trust.p12" ]; then
  mkdir -p "$TLS"
  keytool -genkeypair -alias proxy -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.app-server.example" -ext "SAN=dns:www.app-server.example,dns:www.app-backend.example,dns:www.server.example,dns:www.api-server.example,dns:www.app.example,dns:www.service.example,dns:www.srt-service.example,dns:www.task-server.example,dns:www.trailgame.example" \
    -keystore "$TLS/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias proxy -keystore "$TLS/server.p12" -storepass changeit -file "$TLS/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias proxy -file "$TLS/server.crt" \
    -keystore "$TLS/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

# The app's own APK for the backend stand-in to serve as the newer version: the resource APK
# signed with the JDK's jarsigner (tests give the installed package the same certificate).
if [ ! -f "$TLS/app.p12" ]; then
  keytool -genkeypair -alias app -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=srt" \
    -keystore "$TLS/app.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias app -keystore "$TLS/app.p12" -storepass changeit -file "$TLS/app.crt" >/dev/null 2>&1
fi
cp "$APK" "$OUT/srt.apk"
jarsigner -keystore "$TLS/app.p12" -storepass changeit -digestalg SHA-256 -sigalg SHA256withRSA \
  "$OUT/srt.apk" app >/dev/null
