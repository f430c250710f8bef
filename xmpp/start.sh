#!/usr/bin/env bash
# Installs Debian's prosody when it is missing, starts it on 127.0.0.1:5222 (domain localhost)
# unless something answers there already, and registers the accounts of the tests and the example.
set -euo pipefail
export XMPP_DIR="$(cd "$(dirname "$0")" && pwd)"
CONFIG="$XMPP_DIR/prosody.cfg.lua"

if ! command -v prosody >/dev/null; then
    apt-get update -qq && apt-get install -y -qq prosody >/dev/null
fi
mkdir -p "$XMPP_DIR/data"
# The library requires TLS: a self-signed certificate for localhost, and a trust store with it for the tests.
CERTS=/etc/prosody/certs
if [ ! -f "$CERTS/localhost.crt" ]; then
    mkdir -p "$CERTS"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
        -keyout "$CERTS/localhost.key" -out "$CERTS/localhost.crt" 2>/dev/null
fi
rm -f "$XMPP_DIR/data/truststore.p12"
keytool -importcert -noprompt -alias localhost -file "$CERTS/localhost.crt" \
    -keystore "$XMPP_DIR/data/truststore.p12" -storepass changeit >/dev/null

answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if ! answers; then
    setsid prosody --config "$CONFIG" >/dev/null 2>&1 < /dev/null &
    for _ in $(seq 50); do answers && break; sleep 0.2; done
    answers || { echo "prosody did not start; see $XMPP_DIR/prosody.log" >&2; exit 1; }
fi

prosodyctl --config "$CONFIG" register tv1 localhost tv1secret
prosodyctl --config "$CONFIG" register admin localhost adminsecret
echo "prosody answers on 127.0.0.1:5222 (accounts tv1, admin @localhost)"
