package com.evralio.game;

/**
 * Resource identifiers.
 */
public final class R {
    /**
     * Strings of resources.
     */
    public static final class string {
        /**
         * Title of application.
         */
    	public static final int app_name=0x7f060000;
    	
        /**
         * String of menu item to show record. 
         */
        public static final int record = 0x7f060001;
        
        /**
         * String to notify we've got new record.
         */
        public static final int new_record = 0x7f060002;
        
        /**
         * String to notify we've got previous record.
         */
        public static final int previous_record = 0x7f060003;

        /**
         * Text to play game.
         */
        public static final int play = 0x7f060006;

        /**
         * New game.
         */
        public static final int new_game = 0x7f060007;

        /**
         * Text to pause game.
         */
        public static final int pause = 0x7f060005;

        /**
         * Text to notify there is no new record.
         */
        public static final int no_new_record = 0x7f060004;

        /**
         * Text for on/off sound
         */
        public static final int sound = 0x7f060008;

        /**
         * Help text and title.
         */
        public static final int help = 0x7f060009;
        public static final int help_title = 0x7f06000a;
    }


    /**
     * Layouts of resources.
     */
    public static final class layout {
		/**
		 * Game layout.
		 */
    	public static final int game_layout=0x7f030000;

        /**
         * Game over score view.
         */
        public static final int game_over_score= 0x7f030001;

        /**
         * Level selection layout.
         */
        public static final int level_select = 0x7f030002;

        public static final int level_select_row = 0x7f030003;

    	public static final int splash = 0x7f030004;

    }
    
    /**
     * View identifiers.
     */
    public static final class id {
    	/**
    	 * Root game layout.
    	 */
    	public static final int game_view=0x7f070000;
    	public static final int select_level_layout=0x7f070009;
    	public static final int splash_screen_layout=0x7f07000a;
        /**
         * Game over score view.
         */
        public static final int game_over_score = 0x7f070001;
        /**
         * Image view to show bird.
         */
        public static final int game_over_score_bird_icon = 0x7f070002;
        /**
         * View to show current score amount.
         */
        public static final int game_over_score_bird_amount = 0x7f070003;
        /**
         * Text view to show record.
         */
        public static final int game_over_record_score_title = 0x7f070004;
        /**
         * View to show record.
         */
        public static final int game_over_record_score = 0x7f070005;
        /**
         * Finish game button.
         */
        public static final int finish_game_button = 0x7f070006;
        /**
         * Ad widget.
         */
        public static final int ad = 0x7f070007;
        /**
         * Level difficulty image
         */
        public static final int row_level_difficulty_image = 0x7f070008;
    }
    
    /**
     * Animations.
     */
    public static final class anim {
    	public static final int fade=0x7f040000;
    }
    
    /**
     * Images.
     */
    public static final class drawable {
        /**
         * Background image.
         */
        public static final int background = 0x7f020000;
    	
    	public static final int icon = 0x7f020001;
        public static final int level_easy = 0x7f020002;
        public static final int level_hard = 0x7f020003;
        public static final int level_medium = 0x7f020004;
        public static final int pause = 0x7f020005;
        public static final int play = 0x7f020006;
        public static final int splash_screen = 0x7f020007;
        public static final int stop = 0x7f020008;
    }
    
    /**
     * All xml files subfolder.
     */
    public static final class xml{
		public static final int level_1_1 = 0x7f050000;
		public static final int level_2_1 = 0x7f050001;
		public static final int level_3_1 = 0x7f050002;
		public static final int levels = 0x7f050003;
    }

	public static final class attr {
	}

}
