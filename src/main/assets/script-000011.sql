alter table tb_part add column cond_pagto text;
alter table tb_part add column fm_pagto text;
