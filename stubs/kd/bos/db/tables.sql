-- Stand-in of the platform database's tables that the upgrade SQL touches, with just the columns it names.
create table if not exists t_pdm_mftbom (fid bigint);
create table if not exists t_pdm_mftbomentry (fentryid bigint, fid bigint, fseq int default 0,
    freplaceplanid bigint default 0, fentryreplacegroup varchar(100) default ' ', fentrymatid bigint default 0,
    fauxpropertyid bigint default 0, fversionid bigint default 0);
create table if not exists t_mpdm_replaceplan (fid bigint);
create table if not exists t_pdm_route (fcreateorgid bigint default 0, fversionid bigint default 0);
create table if not exists t_pdm_rtversion_init (fid bigint, fnumber varchar(100), fname varchar(100), fstatus char(1),
    fcreatorid bigint, fenable char(1), fcreatetime timestamp, fmasterid bigint, fvalue varchar(100));
create table if not exists t_pdm_rtversion_init_l (fpkid varchar(36), fid bigint, flocaleid varchar(10), fname varchar(100));
create table if not exists t_pmts_wbs (fid bigint, fsyswbsid bigint default 0, fsyncsucess char(1) default '0');
