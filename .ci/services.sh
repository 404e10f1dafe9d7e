#!/usr/bin/env bash
# Starts the stores the tests need on this machine and leaves them running:
#   PostgreSQL 127.0.0.1:5432 (role/password/database rtv, schema db/postgres_schema.sql),
#   mosquitto 127.0.0.1:1883, Cassandra 127.0.0.1:9042 (stubs/cassandra, keyspace db/cassandra_keyspace.cql),
# and installs jep for python3 (its native library folder goes to target/jep.path and JEP_LIBRARY_PATH).
# Idempotent: what is installed or running already is kept. Run it or source it (then JEP_LIBRARY_PATH stays set).
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
# JDK 17's home on any architecture (…-amd64, …-arm64)
JAVA_17=$(ls -d /usr/lib/jvm/java-17-openjdk-* | head -1)
CASSANDRA="$ROOT/stubs/cassandra"
mkdir -p "$ROOT/target"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
step() { echo "services: $* (${SECONDS}s)"; }

# --- Debian packages ---------------------------------------------------------------------------
missing=()
command -v pg_ctlcluster >/dev/null || missing+=(postgresql)
command -v mosquitto >/dev/null || missing+=(mosquitto)
if [ ${#missing[@]} -gt 0 ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q "${missing[@]}" || { apt-get update -q && apt-get install -y -q "${missing[@]}"; }
    step "installed ${missing[*]}"
fi

# --- PostgreSQL --------------------------------------------------------------------------------
if [ -z "$(pg_lsclusters -h)" ]; then
    pg_createcluster --port 5432 "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
fi
read -r PG_VERSION PG_CLUSTER PG_PORT PG_STATUS _ < <(pg_lsclusters -h | head -1)
if [ "$PG_STATUS" != online ]; then
    pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
fi
pg_admin() { (cd / && runuser -u postgres -- psql -p "$PG_PORT" -v ON_ERROR_STOP=1 -qtA "$@"); }
if [ "$(pg_admin -c "SELECT 1 FROM pg_roles WHERE rolname = 'rtv'")" != 1 ]; then
    pg_admin -c "CREATE ROLE rtv LOGIN PASSWORD 'rtv'"
fi
if [ "$(pg_admin -c "SELECT 1 FROM pg_database WHERE datname = 'rtv'")" != 1 ]; then
    pg_admin -c "CREATE DATABASE rtv OWNER rtv"
fi
PGPASSWORD=rtv PGOPTIONS='-c client_min_messages=warning' \
    psql -h 127.0.0.1 -p "$PG_PORT" -U rtv -d rtv -v ON_ERROR_STOP=1 -q -f "$ROOT/db/postgres_schema.sql"
step "PostgreSQL $PG_VERSION/$PG_CLUSTER on 127.0.0.1:$PG_PORT, database rtv"

# --- mosquitto ---------------------------------------------------------------------------------
if ! port_open 1883; then
    printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > "$ROOT/target/mosquitto.conf"
    setsid nohup mosquitto -c "$ROOT/target/mosquitto.conf" > "$ROOT/target/mosquitto.log" 2>&1 < /dev/null &
    for _ in $(seq 1 50); do port_open 1883 && break; sleep 0.2; done
    port_open 1883 || { echo "services: mosquitto did not start, see target/mosquitto.log" >&2; exit 1; }
fi
step "mosquitto on 127.0.0.1:1883"

# --- jep ---------------------------------------------------------------------------------------
# (jep imports only inside a JVM: look it up without importing it)
jep_dir() { python3 -c 'import importlib.util,os;s=importlib.util.find_spec("jep");print(os.path.dirname(s.origin) if s else "")'; }
if [ -z "$(jep_dir)" ]; then
    JAVA_HOME="$JAVA_17" python3 -m pip install -q jep==4.3.1
fi
JEP_LIBRARY_PATH="$(jep_dir)"
export JEP_LIBRARY_PATH
# the embedded Python is the one jep was built for, whatever PATH says
PYTHONHOME="$(python3 -c 'import sys;print(sys.base_prefix)')"
export PYTHONHOME
echo "$JEP_LIBRARY_PATH" > "$ROOT/target/jep.path"
step "jep native library in $JEP_LIBRARY_PATH"

# --- Cassandra ---------------------------------------------------------------------------------
if [ ! -f "$CASSANDRA/target/cassandra-launcher.jar" ] \
        || [ -n "$(find "$CASSANDRA/pom.xml" "$CASSANDRA/src" -newer "$CASSANDRA/target/cassandra-launcher.jar" -type f)" ]; then
    (cd "$CASSANDRA" && JAVA_HOME="$JAVA_17" mvn -B -q -ntp package)
    step "built stubs/cassandra"
fi
cassandra_java() { "$JAVA_17/bin/java" @"$CASSANDRA/jvm17.options" "$@"; }
if ! port_open 9042; then
    (cd "$CASSANDRA" && setsid bash -c 'echo $$ > "$0"; exec "$@"' "$ROOT/target/cassandra.pid" \
        "$JAVA_17/bin/java" -Xms256m -Xmx1g @jvm17.options -jar target/cassandra-launcher.jar \
        "$CASSANDRA/target/data" "$ROOT/db/cassandra_keyspace.cql" > "$ROOT/target/cassandra.log" 2>&1 < /dev/null &)
fi
deadline=$((SECONDS + 240))
until port_open 9042 && cassandra_java -jar "$CASSANDRA/target/cassandra-launcher.jar" --check bluecardinal > /dev/null 2>&1; do
    if [ $SECONDS -ge $deadline ]; then
        echo "services: Cassandra not ready on 127.0.0.1:9042 with keyspace bluecardinal, see target/cassandra.log" >&2
        exit 1
    fi
    sleep 2
done
step "Cassandra on 127.0.0.1:9042, keyspace bluecardinal"
