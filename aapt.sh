#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies put every AAR in target/aars.
# 1. explodes each AAR, 2. puts its classes.jar (and libs/*.jar) into target/classes,
# 3. links src/main/res + every AAR's res with aapt: R.java for the app and each library package, resource apk,
# 4. writes com/android/tools/test_config.properties, which tells Robolectric where the apk and manifest are.
set -eu
BASE=$(pwd)
T=$BASE/target
A=$T/aars
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
# unzip ARCHIVE INTO-DIR: Debian's unzip if there (fast), else the JDK's jar (a JVM start per archive)
x() { if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi; }
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res="" assets="" pkgs=""
for aar in "$A"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && x "$j" "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that Debian's aapt (v1) rejects: <id name=x/>, a format on a framework attr in a styleable,
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' {} +
    # ... and an @id/x used in a layout before the @+id/x that declares it
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
  [ -d "$d/assets" ] && assets="$assets -A $d/assets"
done
rm -rf "$T/classes/META-INF"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" $res $assets \
  -J "$T/generated-sources/r" --extra-packages "${pkgs#:}" \
  -F "$T/app.ap_"
# aapt v1 refuses asset names with spaces or non-ASCII characters (the app's fonts have both), so
# the app's own assets go into the apk with jar
[ -d "$BASE/src/main/assets" ] && (cd "$BASE/src/main" && "$JAR" uf "$T/app.ap_" assets)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$BASE/src/main/AndroidManifest.xml" "$T/app.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
