#!/usr/bin/env bash
# Run by the build (pom.xml, phase generate-sources). Maven puts no AAR on a class path, so this
# unpacks each AAR's classes into target/classes (compile scope) or target/test-classes (test
# scope), then compiles the app's and the AARs' resources with Debian's aapt into the R classes
# and target/resources.ap_, the resource package that Robolectric loads; last, it makes the time
# API stand-in's certificate.
set -e
cd target
res=()
packages=()
for aar in aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  dir=aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  out=classes
  [ "$scope" = test ] && out=test-classes
  mkdir -p "$out"
  [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "../$dir/classes.jar")
  if [ "$scope" = compile ]; then
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_

# The certificate of the time API stand-in (stubs/com/timezonedb), which only the test JVM trusts.
rm -f timeapi.p12
keytool -genkeypair -keystore timeapi.p12 -storepass timeapi -alias api.timezonedb.com -keyalg RSA \
  -dname CN=api.timezonedb.com -ext san=dns:api.timezonedb.com -validity 30
