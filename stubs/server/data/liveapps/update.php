{"v":13,"v_n":"2.1","ut_l":3,"ut_dt":"New channel guide and faster start."}
