create table tb_est_cnf (id_est integer, id_cnf integer, val text, primary key (id_est, id_cnf));
