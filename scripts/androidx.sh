#!/usr/bin/env bash
# Fetches the androidx AARs and jars of androidx.txt (no transitive dependencies), unpacks their
# classes into target/classes, and runs aapt over src/main/res and the AARs' res: target/res.apk
# for Robolectric and the libraries' R classes in target/androidx/gen. Called from generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/androidx
if [ -f target/res.apk ] && [ -z "$(find scripts src/main/res src/main/AndroidManifest.xml src/main/java/com/obvofen/*/R.java -newer target/res.apk)" ]; then
  exit 0
fi
rm -rf "$out" && mkdir -p "$out/libs" "$out/aar" "$out/gen" "$out/public/values" target/classes
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>androidx</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v t; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < scripts/androidx.txt
  echo '</dependencies></project>'
} > "$out/pom.xml"
mvn -B -q -f "$out/pom.xml" dependency:copy-dependencies -DoutputDirectory=libs
res=() packages=()
for f in "$out"/libs/*; do
  name=$(basename "$f"); name=${name%.*}
  if [[ "$f" == *.jar ]]; then unzip -qo "$f" -d target/classes; continue; fi
  d="$out/aar/$name"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    find "$d/res" -name 'values*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
# Pins the ids that the hand-written R.java files name.
{
  echo '<resources>'
  for r in src/main/java/com/obvofen/*/R.java; do
    awk '/class string/{t="string"} /class xml/{t="xml"} /static int/{gsub(/;/,""); printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", t, $4, $6}' "$r"
  done
  echo '</resources>'
} > "$out/public/values/public.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$out/public/values/.." "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$out/gen" -F target/res.apk
rm -rf "$out/gen/com/obvofen"
