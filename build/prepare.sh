#!/usr/bin/env bash
# Build step run by Maven (initialize): puts the classes of the AARs that maven-dependency-plugin
# copied to target/aars on the class paths, makes R with Debian's aapt from the app's res/ and the
# AARs' res/, writes the test_config.properties Robolectric reads, and builds the native-lib stand-in.
set -euo pipefail
base=$1; out=$2; framework=$3
aars=$out/aars; x=$out/aars-x
mkdir -p "$x" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"
resargs=(); pkgs=(com.slayerstore.uniplayer)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # androidx.test's AARs serve the tests only
    case $name in androidx.test*) dest=$out/test-classes ;; *) dest=$out/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    done
  fi
  # the androidx AARs (pulled in by Firebase) keep their res out: their attrs clash with the support library's
  case $name in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    resargs+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.valdeza.animeslayer
PROPS
gcc -shared -fPIC -o "$out/native/libnative-lib.so" "$base/stubs/native-lib.c"
