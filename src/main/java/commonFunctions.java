import java.math.BigDecimal;

/**
 * Bendros visiems klasėms funkcijos.
 */
class commonFunctions {
    
    /**
     * Natural log of 10, shared so LogBase10 divides instead of recomputing the log each call.
     */
    public static double matlog10 = Math.log(10);
    /**
  * Tiesinės regresijos suradimas
  * @param visa masyvas (x, y)
  * @param astp taškas nuo kurio matavimai laikomi tinkamais
  * @param alstp taškas iki kurio matavimai laikomi tinkamais
  * @return [0] kampinis tiesės koeficientas, [1] laisvasis narys.
  */
public static double[] approxim (double[][] visa, double astp,double alstp) {

  double da[] = new double[2];
  double ux=0.0;
  double uy=0.0;
  double uxx=0.0;
  double uxy=0.0;
  double uyy=0.0;
  int uzsk=0;


  for (int i=0;i<visa.length;i++) {
    try {
      double laikas=visa[i][0];
      double tank=visa[i][1];

      if ( (laikas>=astp )&& (laikas<=alstp)) {
        ux+=laikas;
        uy+=tank;
        uxx+=laikas*laikas;
        uxy+=laikas*tank;
        uyy+=tank*tank;
        uzsk++;
      }
    } catch (Exception exc) {
      System.out.println("#005a Klaida aproksimuojant.");
    }
  }


  // Least-squares denominator; it is zero when fewer than two distinct x values fall in [astp,
  // alstp], giving infinite or NaN results.
  double denominator=uzsk*uxx-ux*ux;
  // Slope of the fitted line, e.g. points (1,2),(2,4) give 2*8-3*6 over 2*5-9, so slope 2.
  double slope=1.0/denominator*(uzsk*uxy-ux*uy);
  // Intercept; for the same points (5*6-3*10)/1 is 0.
  double intercept=1.0/denominator*(uxx*uy-ux*uxy);

  da[0]=slope;
  da[1]=intercept;

  return da;
}


 /**
  * Logaritminiam 10-ies pagrindu skaičiavimų metodas
  * @param x skaičius iš kurio jinoma.
  * @return logaritmas.
  */
public static double LogBase10(double x){
  return Math.log(x)/commonFunctions.matlog10;

}

  public static double round(double n, int places)
  {
      BigDecimal rounder = new BigDecimal(n);
      // Half-up rounding on the exact binary value, so 2.675 to 2 places gives 2.67, since the
      // double is slightly below 2.675.
      rounder = rounder.setScale(places, BigDecimal.ROUND_HALF_UP);
      return rounder.doubleValue();
  }

}
