#!/bin/sh
# SkyGlow: shows the polar plot (God's view) of results_polar.dat; run in results/.
# -persist keeps the window open after gnuplot exits, so the script returns at once.
exec gnuplot -persist sky_polar.plt
