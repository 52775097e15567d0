window.SmallPackage = true;
