#!/bin/bash
# Run by pom.xml: unpacks the AARs' classes, makes R with Debian's aapt and the resource
# package plus test_config.properties that Robolectric loads.
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
	apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
RES=(-S src/main/res)
PKGS=""
for a in target/aars/*.aar; do
	d=${a%.aar}
	unzip -qo "$a" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d target/classes || true
	[ -d "$d/res" ] && RES+=(-S "$d/res")
	PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" -M src/main/AndroidManifest.xml \
	"${RES[@]}" -A src/main/assets -I $FW -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_custom_package=com.dranonor.famous.qadri.naats
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
