#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the Android library AARs, makes R and
# the resource package with aapt for Robolectric, and makes the backend stand-in's certificate.
set -e
cd "$(dirname "$0")/.."
BASE="$PWD"
T="$BASE/target"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/backend"
RES_ARGS=()
PKGS=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' > /dev/null
        done
    fi
    [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
done
# Robolectric's own test libraries (androidx.test) come as AARs too: their classes go to the test classpath.
for aar in "$T"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir="$T/test-aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" "$T/test-libs"
        unzip -q -o "$aar" classes.jar -d "$dir"
        unzip -q -o "$dir/classes.jar" -d "$T/test-libs" -x 'META-INF/*'
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
    "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
# The backend stand-in's TLS certificate, for every host name the app's code calls.
if [ ! -f "$T/backend/truststore.jks" ]; then
    SAN=$(grep -v '^#' stubs/backend/hosts.txt | sed '/^$/d;s/^/dns:/' | paste -sd, -)
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
        -ext "SAN=$SAN" -keystore "$T/backend/backend.p12" -storetype PKCS12 -storepass unicorn -keypass unicorn
    keytool -exportcert -alias backend -keystore "$T/backend/backend.p12" -storepass unicorn -file "$T/backend/backend.crt"
    keytool -importcert -noprompt -alias backend -file "$T/backend/backend.crt" -keystore "$T/backend/truststore.jks" \
        -storetype JKS -storepass unicorn
fi
