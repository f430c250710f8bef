-- The project's XMPP server for the tests and the example: started by xmpp/start.sh, which sets XMPP_DIR.
run_as_root = true
daemonize = false
pidfile = ENV_XMPP_DIR .. "/prosody.pid"
data_path = ENV_XMPP_DIR .. "/data"
certificates = "/etc/prosody/certs"
log = { info = ENV_XMPP_DIR .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping" }

VirtualHost "localhost"
