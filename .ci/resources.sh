#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs onto the class paths,
# runs Debian's aapt for R and the resource apk, writes Robolectric's test_config and makes the
# survey-server stand-in's TLS certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
unpack() { # $1 aar, $2 class folder
  local d="$T/aar/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j" && rm -rf META-INF)
    done
  fi
  [ "$2" = "$T/classes" ] || return 0
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do [ -e "$a" ] && unpack "$a" "$T/test-classes"; done
extra=$(IFS=:; echo "id.dralanor.preferences.geovectoreditorlibrary:${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name Manifest.java -delete
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=id.go.pelreria.aplikasi.bpn
EOT
# The survey-server stand-in's self-signed certificate (IP 127.0.0.1, dns localhost) and a trust
# store holding only that certificate, which surefire gives the test JVM (javax.net.ssl.trustStore).
if [ ! -f "$T/survey-server.p12" ] || [ ! -f "$T/survey-trust.p12" ]; then
  rm -f "$T/survey-server.p12" "$T/survey-server.crt" "$T/survey-trust.p12"
  keytool -genkeypair -alias survey-server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 \
    -keystore "$T/survey-server.p12" -storepass survey-server
  keytool -exportcert -rfc -alias survey-server -keystore "$T/survey-server.p12" \
    -storepass survey-server -file "$T/survey-server.crt"
  keytool -importcert -noprompt -alias survey-server -file "$T/survey-server.crt" \
    -storetype PKCS12 -keystore "$T/survey-trust.p12" -storepass survey-trust
fi
