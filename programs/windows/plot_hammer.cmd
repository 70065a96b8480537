@echo off
rem SkyGlow: shows the Hammer projection (observer's view) of results_hammer.dat; run in results\.
gnuplot -persist sky_hammer.plt
