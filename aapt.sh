# Makes R (and the support libraries' R classes) and the resource package that Robolectric reads.
set -e
T=target; M=src/main/AndroidManifest.xml; RES=""; PKGS=""
for a in $T/aars/*.aar; do d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -q ../$(basename $a)); (cd $T/classes && unzip -q -o ../../$d/classes.jar)
  if [ -d $d/res ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi; done
aapt package -f -m --auto-add-overlay --extra-packages ${PKGS#:} -M $M -S src/main/res $RES -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=eu.obdalia.antdomination\n' "$PWD/$T/resources.ap_" "$PWD/$M" > $T/test-classes/com/android/tools/test_config.properties
