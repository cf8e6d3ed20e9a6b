#!/bin/bash
# Maven puts no AAR on a class path: unpack each AAR's classes into the class folders, and link the app's resources
# with the AARs' by Debian's aapt into the R classes and the resources apk that Robolectric reads.
set -e
T=target; rm -rf $T/aar-x $T/gen; mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/gen
S=(); P=()
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar-x/$n; c=$T/classes
  unzip -qo $a -d $d
  [[ $n == androidx.test* ]] && c=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $c -x 'META-INF/*' 2>/dev/null; done
  # test AARs and the old support library bring classes only; cardview's R is committed
  [[ $c == $T/test-classes || $n == com.android.support* ]] && continue
  [ -d $d/res ] && S+=(-S $d/res) && sed -i 's/<id name=/<item type="id" name=/g' $d/res/values/*.xml 2>/dev/null || true
  [ -s $d/R.txt ] && [[ $n != androidx.cardview* ]] && P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
# RatingDialog is built on the old support library's AppCompatDialog: point it at androidx's, as Jetifier does
perl -pi -e 's#android/support/v7/app/AppCompatDialog#androidx/appcompat/app/AppCompatDialog#g' \
  $T/classes/com/codemybrainsout/ratingdialog/*.class
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.apk \
  --extra-packages $(IFS=:; echo "${P[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zenravia.superherophotocameraeditor
END
