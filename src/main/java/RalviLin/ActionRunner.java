package RalviLin;

final class ActionRunner implements Runnable {
    private final NETCallmidlet midlet;

    public final void run()
    {
        try {
            switch(NETCallmidlet.getStep(midlet)) {
                case 1:
                    NETCallmidlet.handleStep1(midlet);
                    break;

                case 2:
                    NETCallmidlet.handleStep2(midlet);
                    break;

                case 3:
                    NETCallmidlet.handleStep3(midlet);
                    break;

                case 4:
                    NETCallmidlet.handleStep4(midlet);
                    break;

                case 6:
                    NETCallmidlet.handleStep6(midlet);
                    break;

                case 7:
                    NETCallmidlet.handleStep7(midlet);
                    break;

                case 8:
                    NETCallmidlet.handleStep8(midlet);
                    break;

                case 9:
                    NETCallmidlet.handleStep9(midlet);
                    break;

                case 10:
                    NETCallmidlet.handleStep10(midlet);
                    break;

                case 11:
                    NETCallmidlet.handleStep11(midlet);
                    break;

                case 12:
                    NETCallmidlet.handleStep12(midlet);
                    break;

                case 13:
                    NETCallmidlet.handleStep13(midlet);
                    break;

                case 14:
                    NETCallmidlet.setPending(midlet, NETCallmidlet.takeFirstPending(midlet));
                    break;

                case 15:
                    NETCallmidlet.setPending(midlet, NETCallmidlet.takeSecondPending(midlet));
                    break;

                case 16:
                    NETCallmidlet.handleStep16(midlet);
                    break;

                case 17:
                    NETCallmidlet.handleStep17(midlet);
                    break;

                case 18: 
                    NETCallmidlet.handleStep18(midlet);
                    break;

                case 19:
                    NETCallmidlet.handleStep19(midlet);
                    break;

                case 20:
                    NETCallmidlet.handleStep20(midlet);
                    break;

                case 21:
                    NETCallmidlet.handleStep21(midlet);
                    break;
                case 22:
                    NETCallmidlet.handleStep22(midlet);
                    break;
            }
        } finally {
            // Reset the step even if a handler throws.
            NETCallmidlet.setStep(midlet, 0);
        }
    }

    ActionRunner(NETCallmidlet midlet) {
        this.midlet = midlet;
    }
}
