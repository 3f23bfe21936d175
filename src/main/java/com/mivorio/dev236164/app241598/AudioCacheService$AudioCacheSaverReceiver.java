package com.mivorio.dev236164.app241598;
