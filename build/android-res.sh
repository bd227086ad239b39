#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the AARs listed in
# target/aars.txt, puts their classes on the class path, runs Debian's aapt over the app's and the
# libraries' resources, and writes the R sources, the resource package and the Robolectric
# test_config.properties that point at them.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
app=com.zenvevel.journeymap
aars=$out/aars gen=$out/generated-sources/r classes=$out/classes
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$classes" "$aars/ids/values"
resdirs=(-S "$base/src/main/res")
pkgs=()
i=0
for aar in $(tr ':' ' ' < "$out/aars.txt"); do
  d=$aars/$((i++))
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes"
  done
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id name=".."/> nor a format on an android: attr in a styleable.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    resdirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# Layouts may name an @id before the layout that declares it: declare every id up front.
{
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$aars"/*/res 2>/dev/null | sort -u |
    sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
  echo '</resources>'
} > "$aars/ids/values/ids.xml"
resdirs+=(-S "$aars/ids")
# Resources that only the tests inflate (circle entries), at the lowest priority.
[ -d "$base/src/test/res" ] && resdirs+=(-S "$base/src/test/res")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --output-text-symbols "$out"
# Each library reads its own R: a small R per package whose classes extend the app's.
rjava=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$rjava"
types=$(sed -n 's/.*public static class \([a-z_]*\).*/\1/p' "$rjava")
for pkg in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$pkg" = "$app" ] && continue
  mkdir -p "$gen/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"
  } > "$gen/${pkg//.//}/R.java"
done
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app
PROPS
