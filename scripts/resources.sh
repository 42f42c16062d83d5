#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources beside them), runs the ones
# built on the support library through Jetifier, and runs aapt over the app's and the libraries'
# resources: R.java for every package, and target/resources.ap_ for Robolectric.
# Arguments: framework-res.apk, the class path of jetifier-processor.
set -e
res=; pkgs=
mkdir -p target/classes target/jetified
for aar in target/aar/*.aar; do
  case "$(basename "$aar")" in
    android-observablescrollview-*|core-0.9.6.0*|library-0.4.3*|library-2.4.1.1*|library-1.4.2*)
      out=target/jetified/$(basename "$aar")
      [ -f "$out" ] || java -cp "$2" scripts/Jetify.java "$aar" "$out" >/dev/null
      aar=$out ;;
  esac
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true
  # aapt v1 can't compile <aapt:attr> inline resources
  grep -rlE 'aapt:attr|avd_(show|hide)_password' "$d/res" 2>/dev/null | xargs -r rm
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "app.resources2:ee.syrenor.codescanner:app.scanner${pkgs}" \
  -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res -I "$1" -F target/resources.ap_
