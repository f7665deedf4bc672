#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes into the class folders)
# and makes R with Debian's aapt from the app's resources and the AARs' resources.
set -e
FRAMEWORK=$1
T=target
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r $T/assets
res_args=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dest=$T/classes
  if [[ $aar == $T/aars/test/* ]]; then
    [ -e $T/aars/main/$name.aar ] && continue
    dest=$T/test-classes
  fi
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd $dest && jar xf "../../$j")
    done
  fi
  if [ $dest = $T/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF/MANIFEST.MF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -A $T/assets \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition:com.bumptech.glide \
  -J $T/generated-sources/r -F $T/resources.ap_
