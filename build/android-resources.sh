#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied
# the AARs to target/aar/main (runtime scope) and target/aar/test (test-only).
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) go into target/classes or target/test-classes
#  2. Debian's aapt (v1) links every AAR's res/ (and src/main/res if present) against framework-res.apk
#     into target/resources.ap_ and writes R.java for every AAR package (ids non-final)
#  3. generated R.java files that are committed under src/main/java (app R, coil/base/R) are dropped
#  4. Robolectric's com/android/tools/test_config.properties goes into target/test-classes
# usage: android-resources.sh BASEDIR BUILD_DIR [AAPT] [FRAMEWORK_RES_APK]
set -euo pipefail
base=$1; target=$2
aapt=${3:-aapt}
framework=${4:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/aapt
assets=$target/merged-assets
resapk=$target/resources.ap_
work=$target/aar

command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")   # first -S wins on duplicates
pkgs=()
rm -rf "$assets"; mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"

for scope in main test; do
  classes=$target/classes; [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$work/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> shorthand: spell it <item type="id" name="x"/>
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
done

app_pkg=$(tr '\n' ' ' < "$manifest" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# Debian's framework-res.apk is API 29: it lacks android:attr/lStar (API 31), which androidx.core's
# <declare-styleable name="ColorStateListItem"> names, and android:attr/dataExtractionRules (API 31), which the
# manifest names. A stub 'android' package (aapt -x gives package id 0x01) defines them at their real ids
# so aapt links; at run time Robolectric's framework (SDK 35) has them.
stub=$target/framework-stub
rm -rf "$stub"; mkdir -p "$stub/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$stub/AndroidManifest.xml"
cat > "$stub/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="dataExtractionRules" format="reference"/>
    <public type="attr" name="dataExtractionRules" id="0x0101063e"/>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
"$aapt" package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub/stub.apk"

# the manifest Robolectric reads (also linked into resources.ap_, whose manifest Robolectric parses): the app's, plus what ui-test-manifest would merge in (ComponentActivity)
mkdir -p "$target/test-manifest"
sed -E -e 's#<application([^>]*)/>#<application\1></application>#' \
  -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>#' \
  "$manifest" > "$target/test-manifest/AndroidManifest.xml"

rm -rf "$gen"; mkdir -p "$gen"
# (aapt warns that the stub's attr table is longer than the real one's: harmless, filtered)
"$aapt" package -f -m --auto-add-overlay --non-constant-id \
  -M "$target/test-manifest/AndroidManifest.xml" -I "$framework" -I "$stub/stub.apk" "${res_args[@]}" -A "$assets" \
  -J "$gen" -F "$resapk" --extra-packages "$extra" \
  2> >(grep -v -e 'entry index(1607) is beyond type entryCount' -e 'ResTable_typeSpec entry count inconsistent' -e 'is larger than entry count' -e 'Package not found for resource #0101063e' >&2)

# keep the committed R classes (e.g. the app's own R and coil/base/R): drop the generated twins
(cd "$gen" && find . -name R.java) | while read -r r; do
  if [ -f "$base/src/main/java/$r" ] || [ -f "$base/src/main/kotlin/$r" ]; then rm -f "$gen/$r"; fi
done


mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$target/test-manifest/AndroidManifest.xml
android_resource_apk=$resapk
android_merged_assets=$assets
android_custom_package=$app_pkg
PROPS
echo "android-resources: $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) AAR packages, $(( ${#res_args[@]} / 2 )) res dirs -> $resapk"
