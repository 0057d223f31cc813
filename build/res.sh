#!/bin/bash
# Unpacks the support AARs (classes into target/classes), builds R and the resource table with aapt,
# writes Robolectric's test config, and makes the stand-in server's TLS certificate and trust store.
set -e
cd "$(dirname "$0")/.."
t=target; mkdir -p $t/classes $t/generated-sources/r
res="-S src/main/res"; pk="com.torrevan.baselib"
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]  # 11: only META-INF in it
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages $pk -M src/main/AndroidManifest.xml $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.sh.pkxjl.tt\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" "$PWD/src/main/assets" > $t/test-classes/com/android/tools/test_config.properties

# The stand-in server's certificate names every host in stubs/hosts; the JVM trusts it through trust.jks.
s=$t/stubs
if [ ! -f $s/trust.jks ]; then
  mkdir -p $s
  san=$(awk '$1=="127.0.0.1" && $2!="localhost" {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub.example \
    -ext "SAN=$san" -keystore $s/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore $s/server.p12 -storepass changeit -file $s/server.cer
  keytool -importcert -noprompt -alias stub -file $s/server.cer -keystore $s/trust.jks -storetype JKS -storepass changeit
fi
