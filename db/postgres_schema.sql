-- PostgreSQL schema for the rig-data server (database rtv). The code creates nothing:
-- apply this once, e.g. PGPASSWORD=rtv psql -h 127.0.0.1 -U rtv rtv -f db/postgres_schema.sql

-- Jobs submitted by the server (JobListVO.insertQuery upsert, JobListDAO updates and reads).
CREATE TABLE IF NOT EXISTS public.bluecardinal_joblist (
    job_name       text UNIQUE,
    job_id         text,
    job_config     jsonb,
    job_status     text,
    job_start_time bigint,
    failure        text,
    asset_id       text,
    operator       text,
    operator_name  text,
    rig_id         text,
    job_type       text
);

CREATE INDEX IF NOT EXISTS bluecardinal_joblist_job_id_idx ON public.bluecardinal_joblist (job_id);

-- Backfill requests, written from outside; read and completed by BackFillMapDAO.
CREATE TABLE IF NOT EXISTS public.bluecardinal_gaplist (
    backfill_id      bigint UNIQUE,
    start_time       bigint,
    end_time         bigint,
    start_depth      double precision,
    end_depth        double precision,
    loss_count       bigint,
    backfilled_count bigint,
    status           text,
    job_operator     text,
    job_config       jsonb,
    metadata         jsonb,
    feed_id          bigint
);
