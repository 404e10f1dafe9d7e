-- Cassandra keyspace for the rig-data server; the server creates its tables itself.
CREATE KEYSPACE IF NOT EXISTS bluecardinal WITH replication = {'class':'SimpleStrategy','replication_factor':1};
