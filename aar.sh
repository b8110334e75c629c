# Unpacks the AARs copied by maven-dependency-plugin and generates R.java + target/app.ap_ with aapt.
set -e
cd target
S=""; P=""
for f in aar/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -q -o $f -d $d
  unzip -q -o $d/classes.jar -d aar-classes   # for kotlinc (must not be its output dir)
  unzip -q -o $d/classes.jar -d classes       # for javac and surefire
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
mkdir -p generated-sources/r
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res $S --auto-add-overlay \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
