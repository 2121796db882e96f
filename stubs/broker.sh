#!/bin/sh
# Runs Debian's mosquitto as the MQTT broker on this machine for runs and tests: TLS on localhost,
# with a self-signed certificate for localhost made here and a Java trust store that holds it; give
# the JVM -Djavax.net.ssl.trustStore=DIR/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit.
# Usage: stubs/broker.sh DIR [PORT, default 8883]
set -e
dir=$(mkdir -p "$1" && cd "$1" && pwd)
port=${2:-8883}
if [ ! -f "$dir/trust.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
        -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
    chmod 644 "$dir/key.pem"
    keytool -importcert -noprompt -alias broker -file "$dir/cert.pem" -keystore "$dir/trust.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
cat > "$dir/mosquitto.conf" <<CONF
listener $port localhost
certfile $dir/cert.pem
keyfile $dir/key.pem
allow_anonymous true
user $(id -un)
CONF
exec mosquitto -c "$dir/mosquitto.conf"
