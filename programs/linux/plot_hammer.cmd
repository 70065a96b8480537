#!/bin/sh
# SkyGlow: shows the Hammer projection (observer's view) of results_hammer.dat; run in results/.
# -persist keeps the window open after gnuplot exits, so the script returns at once.
exec gnuplot -persist sky_hammer.plt
