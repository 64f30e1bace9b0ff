#!/usr/bin/env bash
# Makes, once per build folder, the self-signed key pair of the shop's site stand-in
# (stubs/shop/ShopServer.java) and a trust store holding its certificate for the app's JVM.
set -e
dir=$1
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 -dname CN=shop.example \
    -ext SAN=dns:shop.example -storetype PKCS12 -keystore "$dir/shop.p12" -storepass changeit
keytool -exportcert -alias shop -keystore "$dir/shop.p12" -storepass changeit -file "$dir/shop.cer"
keytool -importcert -noprompt -alias shop -file "$dir/shop.cer" -storetype PKCS12 \
    -keystore "$dir/trust.p12" -storepass changeit
