@echo off
rem SkyGlow: shows the polar plot (God's view) of results_polar.dat; run in results\.
gnuplot -persist sky_polar.plt
